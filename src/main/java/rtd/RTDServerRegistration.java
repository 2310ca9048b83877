/*
 * Registers the RTD_CS COM server in the Windows registry, then registers its class factory in the
 * running process, and keeps the process alive to serve requests. main writes the registry entries
 * only when the ProgID does not resolve yet, while rtdstart always writes them; both then call
 * registerRTDServerAtRuntime, which does not return after a successful registration. The runtime
 * registration runs on the OLE message loop thread and stores the COM token in a one-element
 * array. That array is then handed to a ClassObjectRevoker shutdown hook, so the registration is
 * withdrawn when the JVM exits.
 */
package rtd;

import com.jniwrapper.UInt32;
import com.jniwrapper.win32.automation.OleMessageLoop;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.DispatchComServerFactory;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.server.IClassFactoryServer;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.RegCls;
import com.jniwrapper.win32.tools.RegisterDispatchComServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 
 * utility class that registers the RTD server with COM
 * 
 */
public class RTDServerRegistration
{
    /**
     * Registration of custom RTD server in System.
     */
    public static void registerRTDServerInSystem()
    {
        Class<?> aClass = RTD_CS.class;
        // the Java installation, server jar and class path that this registration runs with
        String jvmPath =  Paths.get(System.getProperty("java.home"), "bin", "java.exe").toString(); 
        // Turns the code-source URL of RTD_CS into a file-system path, which is the jar or class
        // directory that gets registered as the server location.
        String serverLocation = Paths.get(URI.create(aClass.getProtectionDomain().getCodeSource().getLocation().toString())).toString();
        // Each class-path entry is made absolute, so the registered class path does not depend on
        // the working directory of the process that COM later starts.
        String classpath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(entry -> new File(entry).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
        String VMParameters = null;
        boolean runIndividualJVM = false;
        RegisterDispatchComServer.ComServerDescriptor descriptor =
                new RegisterDispatchComServer.ComServerDescriptor(aClass, serverLocation, jvmPath, classpath,
                                                                  VMParameters, runIndividualJVM);
        // Passed to registerComServer as its current-user flag.
        boolean currentUserOnly = true;
        // Filled by registerComServer with warnings; this method only prints them and carries on.
        List registrationWarnings = new LinkedList();
        descriptor.setMode32And64Bit(true);
        RegisterDispatchComServer.registerComServer(descriptor, currentUserOnly, registrationWarnings);
        if (!registrationWarnings.isEmpty())
        {
            System.out.println("Registration warnings: " + registrationWarnings);
        }
    }

    /**
     * Runtime registration of our IClassFactory implementation.
     */
    public static void registerRTDServerAtRuntime()
    {
        // A one-element array lets the anonymous Runnable, which runs on the message-loop thread,
        // hand the registration token back; a local long could not be assigned from inside it.
        final long[] tokenValue = new long[1];
        OleMessageLoop oleMessageLoop = DispatchComServerFactory.getOleMessageLoop();
        try
        {
            // doInvokeAndWait runs the block on the OLE message loop thread and returns only after
            // it finishes, so tokenValue[0] is set before the shutdown hook below is installed.
            oleMessageLoop.doInvokeAndWait(new Runnable()
            {
                public void run()
                {
                    IClassFactoryServer ourClassFactoryServer = new IClassFactoryServer(RTD_CS.class);
                    IClassFactory ourClassFactory = ourClassFactoryServer.createIClassFactory();
                    System.out.println("Registering our IClassFactory instance...");
                    // 1 = multiple use
                    UInt32 token = ComFunctions.coRegisterClassObject(RTD_CS.COM_SERVER_CLSID, ourClassFactory,
                                                                      ClsCtx.LOCAL_SERVER, new RegCls(1L));
                    tokenValue[0] = token.getValue();
                    System.out.println("Our IClassFactory instance was successfully registered.");
                }
            });
        }
        catch (Exception e)
        {
            // On failure the method returns at once, without adding the shutdown hook and without
            // entering the keep-alive loop.
            System.err.println("Failed to register our IClassFactory instance because of error: " + e);
            return;
        }
        // At JVM shutdown the hook revokes the class object, using the token stored by the block
        // above.
        Runtime.getRuntime().addShutdownHook(new Thread(new ClassObjectRevoker(tokenValue)));
        try
        {
			// keep the server process alive
			while (true)
				try {
	            	// Interrupts are printed and ignored, so the loop keeps going until the JVM
	            	// shuts down, which runs the revoke hook.
	            	Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    	} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
			
    	}
    }

    /**
     * Checks whether the server's ProgID is already registered.
     */
    static boolean isServerAlreadyRegisteredInSystem()
    {
        try
        {
            // createFromProgID throws ComException when the ProgID is not registered; any
            // successful lookup counts as registered.
            CLSID.createFromProgID(RTD_CS.PROG_ID);
            return true;
        }
        catch (ComException e)
        {
            return false;
        }
    }

    public static void main(String[] args)
    {
        // The registry step is skipped when the ProgID already resolves, so repeated launches keep
        // the existing entries.
        if (!isServerAlreadyRegisteredInSystem())
        {
             registerRTDServerInSystem();
        }
        registerRTDServerAtRuntime();
    }
    
    /**
     * Unlike main, this always rewrites the registry entries before the runtime registration;
     * rtdMain calls it on its own thread.
     */
    public static void rtdstart() {
        registerRTDServerInSystem();
        registerRTDServerAtRuntime();

    }
    
}

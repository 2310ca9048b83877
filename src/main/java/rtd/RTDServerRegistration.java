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

import java.util.LinkedList;
import java.util.List;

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
        String jvmPath =  "c:\\Program Files\\Java\\jre1.8.0_161\\bin\\java.exe"; 
        String serverLocation = "C:\\Users\\someuser\\Dropbox\\workspace\\RTD_CS\\RTDServer.jar";
        String classpath = "C:\\Users\\someuser\\Dropbox\\workspace\\RTD_CS\\server.jar";
        String VMParameters = null;
        boolean runIndividualJVM = false;
        RegisterDispatchComServer.ComServerDescriptor descriptor =
                new RegisterDispatchComServer.ComServerDescriptor(aClass, serverLocation, jvmPath, classpath,
                                                                  VMParameters, runIndividualJVM);
        boolean currentUserOnly = true;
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
    public static void registerRTDSererAtRuntime()
    {
        final long[] tokenValue = new long[1];
        OleMessageLoop oleMessageLoop = DispatchComServerFactory.getOleMessageLoop();
        try
        {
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
            System.err.println("Failed to register our IClassFactory instance because of error: " + e);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(new ClassObjectRevoker(tokenValue)));
        try
        {
			// keep the server process alive
			while (true)
				try {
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
        if (!isServerAlreadyRegisteredInSystem())
        {
             registerRTDServerInSystem();
        }
        registerRTDSererAtRuntime();
    }
    
    public static void rtdstart() {
        registerRTDServerInSystem();
        registerRTDSererAtRuntime();

    }
    
}

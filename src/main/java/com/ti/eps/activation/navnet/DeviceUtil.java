package com.ti.eps.activation.navnet;

import com.ti.eps.activation.exception.ActException;
import com.ti.eps.activation.exception.ActMultiDeviceException;
import com.ti.eps.activation.exception.ActNoDeviceException;
import com.ti.eps.navnet.NavNet;
import com.ti.eps.sda.SDAUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static front end over NavNet and DeviceMgr. init must succeed, and again after shutdown, before
 * getDeviceId, getDeviceVersion or saveDeviceId, which use devMgr without a null check.
 */
public final class DeviceUtil
{
	private static final Logger LOG = Logger.getLogger(DeviceUtil.class.getName());
	
	private static final String NN_LOG ="navnetlog.csv";
	private static String logPath = "";
	
	private static final int MAX_TRIES = 3;
	private static final int SLEEP_DUR = 3000;
	
	private static DeviceMgr devMgr= null;
	
	/**
	 * Constructor
	 */
	private DeviceUtil()
	{
		// Not called
	}

    /**
     * Sets the NavNet Log Path.
     * 
     * @param logPath
     */
    public static void setLogPath( String logPath )
    {
    	// Used as a raw prefix with no separator added, so "logs/" gives "logs/navnetlog.csv".
    	DeviceUtil.logPath = logPath;
    } // setLogPath
    
    /**
     * Gets the NavNet Log Path.
     * 
     * @return String
     */
    public static String getLogPath( )
    {
    	return logPath;
    } // getLogPath
	
	/**
	 * init with NavNet log path
	 * @param logPath String prefix of the NavNet log file
	 * @throws ActException
	 */
	public static void init( String logPath )
		throws ActException
	{
		setLogPath( logPath );
		init( );
	} // init

	/**
	 * init DeviceUtil
	 * 
	 * @throws ActException
	 */
	public static void init( )
		throws ActException
	{
		File logFile = new File( getLogPath() + NN_LOG );
		
		// NavNet log level depends on this logger's parent level.
		int navnetLogLevel = 0;
		// A parent level of INFO or less verbose gives NavNet level 2; FINE and more verbose give
		// 5.
		if( LOG.getParent().getLevel().intValue() >= Level.INFO.intValue() )
		{
			navnetLogLevel = 2;
		}
		else
		{
			navnetLogLevel = 5;
		}
        
    	// Retry init up to MAX_TRIES times while RMI binding fails.
		int count = 0;
		int status = 0;
        do 
        {
	        LOG.finest( "=== Try navNet init" );
	        LOG.finest( "=== NavNet Log File : "+ logFile.getAbsolutePath() );
	        
	        // E.g. -c 0 -d 2 -l "/abs/navnetlog.csv"; the quotes keep a path with spaces as one
	        // argument.
	        status = NavNet.init( "-c 0 -d " + navnetLogLevel + " -l \"" + logFile.getAbsolutePath() + "\"" );
	
	        LOG.finest( "=== response: " + status );
	
	        switch ( status )
	        {
	        
	        	case -301:
	        	{
	                // the call failed because RMI failed to bind
	                //
	                LOG.finest( "=== RMI binding failed, waiting..." );
	                try 
	                { 
	                	Thread.sleep( SLEEP_DUR );
	                } 
	                catch ( InterruptedException ie )
	                { 
	                	// nop 
	                }
	                
	        		break;
	        	}
	        	
	        	// Both 1 and -287 count as initialized.
	        	case 1:
	        	case -287:
	        	{
	        		break;
	        	}
	        
	        	default:
	        	{
	        		// error code not covered
            		LOG.severe( "Cannot initialize NavNet, error code: " + status );
            		throw new ActException(); // Cause is covered by Log@Severe.
	        	}
	        }
	        
	        // Only -301 is retried: at most 3 tries with a 3 s sleep after each, so about 9 s in
	        // all.
	        if( status == -301 )
	        {
	        	count++;
	        }
	        else
	        {
	        	break;
	        }
	        
        } while( count < MAX_TRIES );

        // Still -301 here only when every try failed, and that throws. devMgr is set only on
        // success, which is what isInitialized reports.
        if( status == 1 || status == -287 )
        {
            // create devMgr
            devMgr = new DeviceMgr();
            
            // Register with navnet for connection events
            NavNet.registerNotifyCallback(devMgr);
	    }
        else 
        {
        	LOG.severe( "Cannot initialize NavNet, error code: " + status );
        	throw new ActException(); // Cause is covered by Log@Severe.
        }
	}
	
	/**
	 * getDeviceId 
	 *
	 * @return String
	 * @throws ActMultiDeviceException
	 */
	public static String getDeviceId()
		throws ActException
	{
		String id = null;
		// Exactly one device is required; zero and several throw different exceptions.
		int count = devMgr.getDeviceCount( );

		if( count == 1 ) 
		{
			id = devMgr.getElectronicId( );
		}
		else if( count == 0 ) 
		{
			throw new ActNoDeviceException();
		}
		else
		{
			throw new ActMultiDeviceException();
		}
		
		return id;
	}

	/**
	 * getDeviceVersion 
	 *
	 * @return String
	 * @throws ActMultiDeviceException
	 */
	public static String getDeviceVersion()
		throws ActException
	{
		String ver = null;
		int count = devMgr.getDeviceCount( );

		if( count == 1 ) 
		{
			ver = devMgr.getVersion( );
		}
		else if( count == 0 ) 
		{
			throw new ActNoDeviceException( );
		}
		else
		{
			throw new ActMultiDeviceException( );
		}
		
		return ver;
	}
	
	public static void saveDeviceId()
		throws ActException
	{
		// where to save file
		String path = SDAUtil.getDeviceIdFile();
		File file = new File( path );
		File parent = file.getParentFile(); // assumes not null
		
		// first line is the electronic ID
		// second line is the version
		String id = getDeviceId( );
		String ver = getDeviceVersion( );
		
	    // The ID and version are read before the file is touched, so a device error leaves any old
	    // file in place.
	    try
	    {
			if( !(parent.exists( )) )
			{
				// Creates only the last directory level.
				parent.mkdir( );
			}
			
			// create
			if( file.exists() )
			{
				file.delete(); //remove old if there is one
			}
			
			// Writes two lines, the ID then the version, with no trailing newline.
			BufferedWriter bw = new BufferedWriter( new FileWriter( file ) );
			bw.write( id );
			bw.newLine( );
			bw.write( ver );
			bw.close( );
	    }
		catch (IOException ioe) 
		{
    		LOG.severe("Cannot write device ID file for companion license: "+ioe.getMessage());
        	throw new ActException( ioe );
		}
		catch(SecurityException se)
		{
    		LOG.severe("Cannot write device ID file for companion license: "+se.getMessage());
        	throw new ActException( se );
		}
	}
	
	/**
	 * shutDown DeviceUtil
	 * @throws ActException
	 */
	public static void shutdown( )
		throws ActException
	{
        LOG.finest( "=== shutdown" );

        int response = NavNet.shutdown( );
        
        LOG.finest( "=== response: " + response );

        // Zero and negative responses both count as failures.
        if( response <= 0 ) 
        {
        	LOG.severe( "Cannot shutdown NavNet, error code: " + response );
        	throw new ActException();
        }
        // Not initialized, and no device connected, until the next init.
        devMgr = null;
    } // shutDown
    
    /**
     * Returns the connection status.
     * @return
     */
    public static boolean isConnected()
    {
    	boolean result = false;
    	// False before init.
    	if(devMgr != null)
    	{
    		result = devMgr.getDeviceCount() > 0;
    	}
    	return result;
    }
    
    /**
     * Returns whether the navnet has been initialized or not.
     * 
     * @return
     */
    public static boolean isInitialized()
    {
    	if( devMgr != null )
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
} // DeviceUtil

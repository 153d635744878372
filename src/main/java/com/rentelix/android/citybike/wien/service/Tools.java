/*
 * Provides helpers for a map app: converting coordinates to microdegree GeoPoints, computing the
 * visible map bounds and testing points against them, rounding numbers and formatting distances,
 * copying streams, and fetching web pages as text. getBounds returns a [top,right],[bottom,left]
 * array, which is the layout isWithinBound reads. GetWeb3 opens its connection through connect.
 * For https, connect first calls trustEveryOne, which replaces the JVM-wide default hostname
 * verifier and SSL socket factory; connect then replaces the default Authenticator, so these
 * global settings carry over to later connections. GetWeb2 reads through URL.getContent and does
 * not touch these settings.
 */
package com.rentelix.android.citybike.wien.service;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Tools {
	//Utility class Tools for static methods used in the program.
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	/**
	 * Copies until read returns -1, rethrowing IOException unchecked; neither stream is flushed or
	 * closed here, so the caller owns both.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(IOException ex){ throw new RuntimeException(ex); }
    }
	
	//Converts a latitude and longtitude point to a GeoPoint which is an integer. 
	public static GeoPoint latlon2geoPoint(double lat, double lon) {
		// The cast truncates toward zero rather than rounding, so a product like 48208199.9999
		// becomes 48208199.
		int lat_int = (int) (lat * 1E6);
    	int lon_int = (int) (lon * 1E6);
    	return new GeoPoint(lat_int, lon_int);
		
	}
	
	//Checks if a GeoPoint is in between a set of given bounds. 
	public boolean isWithinBound(GeoPoint p, int[][] bound)
	{
	    // Comparisons are strict, so a point exactly on an edge counts as outside; with top 100,
	    // bottom 0, latitude 100 fails.
	    return p.getLatitudeE6() < bound[0][0] &&
	    	   p.getLatitudeE6() > bound[1][0] &&
	           p.getLongitudeE6() < bound[0][1] &&
	           p.getLongitudeE6() > bound[1][1];   
	 }
	
	//Get the content of a http page using a given ecoding.
	//Returns an empty string if reading or closing the stream fails.
	public String GetWeb3(String _url,String _encoding)
    {
		String content = "";
    	HttpURLConnection http = connect(_url);  
        
  	  	InputStream _is=null;
  	  	InputStreamReader _isr=null;
        StringBuilder sb=new StringBuilder();
        
        try
        {
            // A null encoding falls back to the platform default charset; an unsupported name
            // throws an IOException and yields an empty result.
            _is=http.getInputStream();
            if(_encoding!=null)
            	_isr=new InputStreamReader(_is,_encoding);
            else
            	_isr=new InputStreamReader(_is);
            
            char[] buffer=new char[4096];
            int readed=0;
            
            while(readed>=0)
            {
                readed=_isr.read(buffer,0,buffer.length);
                if(readed>0)
                    sb.append(buffer,0,readed);
            }
        }
        catch(IOException ex)
        {
        	// The finally block still closes the streams before this empty string is returned, and
        	// any text already read is discarded.
        	return content;
        }
        finally 
        {
          try
          {
        	  if(_isr!=null) _isr.close();
        	  if(_is!=null) _is.close();
          }
          catch(IOException ex)
          {
        	  return content;
          }  
        }
        
        	content = sb.toString();

        return content;
    }
	
	//Returns whatever was read, or an empty string if closing the stream fails.
	public String GetWeb2(String _url,String _encoding)
    {
		String content = "";
        InputStream _is=null;
        InputStreamReader _isr=null;
        StringBuilder sb=new StringBuilder();
        try
        {
            URL url=new URL(_url);
            // The cast assumes the URL's content handler supplies an InputStream.
            _is=(InputStream) url.getContent();
            
            if(_encoding!=null)
            	_isr=new InputStreamReader(_is,_encoding);
            else
            	_isr=new InputStreamReader(_is);
            
            char[] buffer=new char[4096];
            int readed=0;
            
            while(readed>=0)
            {
                readed=_isr.read(buffer,0,buffer.length);
                if(readed>0)
                    sb.append(buffer,0,readed);
            }
        }
        catch(MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        catch(IOException ex1)
        {
            ex1.printStackTrace();  
        }
        finally
        {
            try
            {
                if(_isr!=null) _isr.close();
                if(_is!=null) _is.close();
            }
            catch(IOException ex2)
            {
                return content;
            }
        }
        
        	content = sb.toString();
        	
        return content;
    }
	
	public static double round(double value, int places) {
	    // Going through Double.toString keeps the short decimal form: 2.675 becomes "2.675" and
	    // rounds HALF_UP to 2.68, whereas new BigDecimal(2.675) holds 2.67499… and would give
	    // 2.67.
	    BigDecimal bd = new BigDecimal(Double.toString(value));
	    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
	    return bd.doubleValue();
	}
	
	public static int round(float value) {
	    // Float.toString gives the float's shortest decimal form before rounding; with HALF_UP,
	    // 2.5f gives 3 and -2.5f gives -3.
	    double d = Double.parseDouble(Float.toString(value));
	    return (int) round(d, 0);
	}
	
	public static int roundToNearestHundred(int value) {
	    // Integer division truncates toward zero: 149 gives 100 and 150 gives 200, while -149
	    // gives 0 and -151 gives -100. Values within 50 of Integer.MAX_VALUE overflow.
	    return ((value + 50) / 100) * 100;
	}
	
    public static String m2km(int m)
    {
        // 1250 m becomes 1.25, then rounds to 1.3, giving "1.3"; 1000 m gives "1.0".
        return Double.toString(round((double) m / 1000,1));
    }

	public int[][] getBounds(MapView mapView)
	{
	    GeoPoint p = mapView.getMapCenter();
	    int latSpan = mapView.getLatitudeSpan();
	    int lngSpan = mapView.getLongitudeSpan();
	    
	    int[][] bounds = new int[2][2];
	    
	    // Halving the spans truncates, so an odd span loses one microdegree on each side; the
	    // results are not wrapped at ±180 degrees.
	    bounds[0][0] = p.getLatitudeE6() + latSpan / 2;//top
	    bounds[0][1] = p.getLongitudeE6() + lngSpan / 2;//right
	    bounds[1][0] = p.getLatitudeE6() - latSpan / 2;//bottom
	    bounds[1][1] = p.getLongitudeE6() - lngSpan / 2;//left
	    
	    return bounds;
	}
	
	
    
    public InputStream execute(String url,String username,String password)
    {
       return null;
    }
    
    
 private void setCredentials(String username, String password)
 {
	 
 }
 
 public HttpURLConnection connect(String surl) 
    {
    	HttpURLConnection http = null;
    	HttpsURLConnection https = null;
    	URL url = null;
    	
        try {
			url = new URL(surl);
		} catch (MalformedURLException e) {
			
		}
    	
          if (url.getProtocol().toLowerCase().equals("https"))
          {
              // Runs on every https connection and rebuilds the global verifier and socket factory
              // each time.
              trustEveryOne();
    	  
              try {
				 https = (HttpsURLConnection) url.openConnection();
				
			} catch (IOException e) {
				
			}
             
              http = https;
          }
          else {
        	try {
				http = (HttpURLConnection) url.openConnection();
				
			} catch (IOException e) {
				
			}
                 
          }
          
  
          // Replaces the process-wide default Authenticator on every call, for all later
          // connections.
          Authenticator.setDefault(new URLAuthenticator("",""));  
          
          
		return http;
    	
    }
    
    
    
    public void trustEveryOne()
 {

  // Installed before the try block, so it stays in place even if the SSL setup below fails.
  HttpsURLConnection.setDefaultHostnameVerifier(new
  HostnameVerifier(){
   public boolean verify(String hostname, SSLSession session) {
    return platformVerifier.verify(hostname, session);}});
  
  try {
   SSLContext context = SSLContext.getInstance("TLS");
   TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
   // A null KeyStore makes the factory use the platform's default trust store.
   factory.init((KeyStore) null);
   // Only the first trust manager is used, and it is cast to X509TrustManager; both client and
   // server checks below delegate to it.
   final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
   context.init(null, new X509TrustManager[]{new
    X509TrustManager(){
     public void checkClientTrusted(X509Certificate[]
      chain,
      String authType) throws CertificateException {
      platform.checkClientTrusted(chain, authType);}
     public void checkServerTrusted(X509Certificate[]
      chain,
      String authType) throws CertificateException {
      platform.checkServerTrusted(chain, authType);}
     public X509Certificate[] getAcceptedIssuers() {
      // Returns no accepted issuers, whereas the platform manager would list its own.
      return new X509Certificate[0];
     }}}, new SecureRandom());
     HttpsURLConnection
      .setDefaultSSLSocketFactory(
       context.getSocketFactory());
  } catch (Exception e) {
  }
 }
}

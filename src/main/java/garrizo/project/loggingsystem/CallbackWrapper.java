/*
 * Runnable that carries one request outcome to a ResponseListener, calling onError when an error
 * text was set and otherwise onResponseReceived.
 */
package garrizo.project.loggingsystem;

import org.apache.http.HttpResponse;

public class CallbackWrapper implements Runnable{
	  private HttpResponse response;
	  private String error = null;
	  private ResponseListener callbackActivity;
	  
	  public CallbackWrapper(ResponseListener callbackActivity){
	    this.callbackActivity = callbackActivity;
	  }
	    
	  public void run(){
	    // The error wins if both were set; the response may still be null.
	    if(error != null){
	      callbackActivity.onError(error);
	    }else{
	      callbackActivity.onResponseReceived(response);
	    }
	  }
	  
	  public void setResponse(HttpResponse response){
	    this.response = response;
	  }
	  
	  public void setError(String err){
	    this.error = err;
	  }
	}

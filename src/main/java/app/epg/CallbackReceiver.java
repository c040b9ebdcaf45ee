/*
 * Carries a result callback across processes as a Parcelable. writeToParcel puts a binder into the
 * parcel, creating a Stub around this object if none exists yet. The copy read back from the
 * parcel wraps that binder, so its sendResult calls reach the Stub. The Stub delivers each result
 * to onResult, posted through handler when one is set and called directly otherwise.
 */
package app.epg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

@SuppressLint("BanParcelableUsage")
public class CallbackReceiver implements Parcelable {
	
	public final boolean local;
	public ISceCallback binder;
	public final Handler handler;
	
	public CallbackReceiver(Parcel in) {
		super();
		local = false;
		handler = null;
		// The binder read here is the one written by writeToParcel, so this copy's results go back
		// to the Stub of the object that was parcelled.
		binder = ISceCallback.Stub.asInterface(in.readStrongBinder());
	}

	/**
	 * Override to receive the result.
	 * @param resultCode Arbitrary result code to deliver
	 * @param resultData Any additional data provided by the caller
	 */
	public void onResult(int resultCode, Bundle resultData) {
		
	}

	/**
	 * Delivers the result locally or to the remote callback.
	 */
	public void sendResult(int resultCode, Bundle resultData) {
		if (local) {
			if (handler != null) {
				handler.post(new ResultRunnable(resultCode, resultData));
			} else {
				onResult(resultCode, resultData);
			}
		} else {
			// Reads the field once so the null check and the call use the same reference.
			ISceCallback cb = binder;
			if (cb != null) {
				try {
					// A RemoteException is dropped here, so the caller of sendResult gets no sign
					// that the result was not delivered.
					cb.onResult(resultCode, resultData);
				} catch (RemoteException e) {
				}
			}
		}
	}
	
	public static final Parcelable.Creator<CallbackReceiver> CREATOR = new Parcelable.Creator<CallbackReceiver>() {
		
		@Override
		public CallbackReceiver createFromParcel(Parcel source) {
			return new CallbackReceiver(source);
		}
		
		@Override
		public CallbackReceiver[] newArray(int size) {
			return new CallbackReceiver[size];
		}
		
	};
	
	/**
	 * Captures the code and data so that onResult can run later on the handler's thread.
	 */
	public class ResultRunnable implements Runnable {
		
		public final int resultCode;
		public final Bundle resultData;
		
		public ResultRunnable(int resultCode, Bundle resultData) {
			this.resultCode = resultCode;
			this.resultData = resultData;
		}
		
		@Override
		public void run() {
			onResult(resultCode, resultData);
		}
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Synchronized so that concurrent writes share a single Stub instead of each creating one;
		// later writes reuse the first binder.
		synchronized (this) {
            if (binder == null) {
                binder = new Stub();
            }

            dest.writeStrongBinder(binder.asBinder());
        }
	}
	
	public class Stub extends ISceCallback.Stub {

        @Override
        public void onResult(int resultCode, Bundle data) {
        	if(handler != null) {
        		handler.post(new ResultRunnable(resultCode, data));
        	} else {
        		CallbackReceiver.this.onResult(resultCode, data);	
        	}
        	
        }
    }
}

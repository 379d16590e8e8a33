/*
 * Gets the system activity manager object by reflection and calls its methods by name, keeping
 * that object and its runtime class in fields that every call uses. The constructor must run
 * first, because forceStopPackage and clearApplicationUserData both look methods up on the stored
 * class and invoke them on the stored object. clearApplicationUserData also hands over a binder
 * observer and blocks until the observer answers or 6000 ms pass.
 */
package com.zenrevio.pm;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityManagerImpl {

	private Object proxy;

	private Class clazz;

	public ActivityManagerImpl(){
		try {
			clazz = Class.forName("android.app.ActivityManagerNative");
			Method method = clazz.getDeclaredMethod("getDefault");
			proxy = method.invoke(null);
			// The class is replaced by the returned object's own class, because getDeclaredMethod
			// finds only methods declared on that exact class.
			clazz = proxy.getClass();
		} catch (Exception e) {
			// Lookup failures are printed rather than rethrown, so construction still returns.
			e.printStackTrace();
		}
	}

	/**
	 * Reflection errors reach the caller; a failure inside the remote call arrives wrapped in
	 * InvocationTargetException.
	 */
	public void forceStopPackage(String packageName) throws Exception {
		Method method = clazz.getDeclaredMethod("forceStopPackage",
				String.class);
		method.invoke(proxy, packageName);
	}

	public void closeSystemDialogs() {

	}

	public void killApplicationWithUid() {

	}

	public void shutdown() {

	}

	public void killPidsForMemory() {

	}

	public void goingToSleep() {

	}

	public void killApplicationProcess() {

	}

	public void killPids() {

	}

	public void killBackgroundProcesses() {

	}

	public int clearApplicationUserData(String packageName) {
		try {
			Method method = clazz.getDeclaredMethod("clearApplicationUserData",
					String.class, IPackageDataObserver.class);
			AtomicBoolean flag = new AtomicBoolean(false);
			// Calls and waits up to 6000 ms holding flag's monitor, which the observer needs to
			// notify once the removal completes, so an early answer is not missed.
			synchronized (flag) {
				method.invoke(proxy, packageName, new PackageDataObserver(flag));
				flag.wait(6000);
			}
			// Gives 1 only when the observer reported success before the wait ended, and 0 after a
			// reported failure or a timeout.
			return flag.get() ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The observer runs on a binder thread and sets the shared flag to the reported result before
	 * waking the waiting caller.
	 */
	private class PackageDataObserver extends IPackageDataObserver.Stub {
		private AtomicBoolean flag;

		public PackageDataObserver(AtomicBoolean flag) {
			this.flag = flag;
		}

		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded)
				throws RemoteException {
			synchronized (flag) {
				flag.set(succeeded);
				flag.notifyAll();
			}
		}

	}

}

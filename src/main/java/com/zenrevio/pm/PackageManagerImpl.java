/*
 * Fetches the package manager binder registered under the name "package" and wraps it with
 * IPackageManager.Stub.asInterface into a proxy that each method then uses. Each operation looks
 * up a method on the proxy's class by name and parameter types and invokes it. Most methods print
 * failures and carry on; the getters return -1 in that case. removeAppCache and
 * setComponentEnabledSetting instead pass exceptions up to the caller. Results that arrive later
 * come back through observers: cache deletion waits on a monitor with a 6000 ms limit, and
 * installPackage loops until its observer sets a volatile field.
 */
package com.zenrevio.pm;

import android.content.ComponentName;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class PackageManagerImpl {

    private Object proxy;

    public PackageManagerImpl() {
        try {
            // The Stub nested in IPackageManager holds asInterface.
            Class<?> classOfStub = Class.forName("android.content.pm.IPackageManager$Stub");
            // The raw binder is turned into a callable interface object by passing it to
            // asInterface.
            Method asInterface = classOfStub.getDeclaredMethod("asInterface", IBinder.class);
            Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                    .invoke(null, "package");
            proxy = asInterface.invoke(null, binder);

            // Every declared method of the proxy class is made accessible, so reflective
            // invocation of those methods skips Java access checks.
            Method[] ms = proxy.getClass().getDeclaredMethods();
            for (Method m : ms) {
                m.setAccessible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * <p>
     * Title: movePackage
     * </p>
     * <p>
     * Description: 移动包
     * </p>
     * 
     * @param packageName
     * @param location
     */
    public void movePackage(String packageName, int location) {
        try {
            // With a null observer no completion notice comes back, so the method returns as soon
            // as the request has been made.
            Method m = proxy.getClass().getMethod("movePackage", String.class, IPackageMoveObserver.class, int.class);
            m.invoke(proxy, packageName, null, location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * <p>
     * Title: deletePackage
     * </p>
     * <p>
     * Description: 删除包
     * </p>
     * 
     * @param packageName
     * @param flag
     */
    public void deletePackage(String packageName, int flag) {
        try {
            Method m = proxy.getClass().getMethod("deletePackage", String.class, IPackageDeleteObserver.class,
                    int.class);
            m.invoke(proxy, packageName, null, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * <p>
     * Title: setApplicationEnabledSetting
     * </p>
     * <p>
     * Description: 设置程序的enabled/disabled
     * </p>
     * 
     * @param packageName
     * @param newState
     */
    public void setApplicationEnabledSetting(String packageName, int newState) {
        try {
            Method m = proxy.getClass().getMethod("setApplicationEnabledSetting", String.class, int.class, int.class);
            // The third int argument is always passed as 0.
            m.invoke(proxy, packageName, newState, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * <p>
     * Title: getApplicationEnabledSetting
     * </p>
     * <p>
     * Description: 获取程序的enabled/disabled状态
     * </p>
     * 
     * @param packageName
     * @return
     */
    public int getApplicationEnabledSetting(String packageName) {
        // If the lookup or the call fails, -1 is returned; it is not one of PackageManager's
        // enabled-state constants.
        int result = -1;
        try {
            Method m = proxy.getClass().getMethod("getApplicationEnabledSetting", String.class);
            result = (Integer) m.invoke(proxy, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 
     * <p>
     * Title: removeAppCache
     * </p>
     * <p>
     * Description: 删除应用缓存
     * </p>
     * 
     * @param packageName
     * @return
     * @throws Exception
     */
    public boolean removeAppCache(String packageName) throws Exception {
        AtomicBoolean flag = new AtomicBoolean();
        flag.set(false);
        // Unlike most methods here, lookup and invocation errors are not caught and reach the
        // caller, which lets AqxManager turn them into exit code 1.
        Method m = proxy.getClass().getMethod("deleteApplicationCacheFiles", String.class, IPackageDataObserver.class);
        PackageDataObserver po = new PackageDataObserver(flag);
        // Holding the flag's monitor across the call and the wait means the observer's notifyAll
        // cannot happen before wait starts. Without that, an early answer would be lost and the
        // full 6000 ms would pass.
        synchronized (flag) {
            m.invoke(proxy, packageName, po);
            flag.wait(6000);
        }
        // Returns true only if the observer reported success within 6000 ms; after a timeout the
        // flag is still false. An interrupt during the wait throws InterruptedException.
        return flag.get();
    }

    /**
     * 
     * <p>
     * Title: setComponentEnabledSetting
     * </p>
     * <p>
     * Description: 组件禁用、启用状态
     * </p>
     * 
     * @param componentName
     * @param newState
     * @throws Exception
     */
    public void setComponentEnabledSetting(ComponentName componentName, int newState) throws Exception {
        Method m = proxy.getClass().getMethod("setComponentEnabledSetting", ComponentName.class, int.class, int.class);
        // The third int argument is passed as 0, and exceptions go to the caller.
        m.invoke(proxy, componentName, newState, 0);
    }

    /**
     * 
     * <p>
     * Title: clearAppUserData
     * </p>
     * <p>
     * Description: 清除程序数据
     * </p>
     * 
     * @param packageName
     */
    public void clearAppUserData(String packageName) {
        try {
            Method m = proxy.getClass().getMethod("clearApplicationUserData", String.class, IPackageDataObserver.class);
            // With a null observer, the method does not learn whether the data was cleared or
            // when.
            m.invoke(proxy, packageName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * <p>
     * Title: getComponentEnabledSetting
     * </p>
     * <p>
     * Description: 获取组件禁用、启用状态
     * </p>
     * 
     * @param componentName
     * @return
     */
    public int getComponentEnabledSetting(ComponentName componentName) {
        int result = -1;
        try {
            Method m = proxy.getClass().getMethod("getComponentEnabledSetting", ComponentName.class);
            result = (Integer) m.invoke(proxy, componentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The observer is called on a binder thread and uses the same monitor as removeAppCache to
     * store the result and wake the caller.
     */
    private class PackageDataObserver extends IPackageDataObserver.Stub {

        private AtomicBoolean flag;

        public PackageDataObserver(AtomicBoolean flag) {
            this.flag = flag;
        }

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
            synchronized (flag) {
                flag.set(succeeded);
                flag.notifyAll();
            }
        }
    }

    // set from the binder thread, polled by installPackage
    private volatile boolean flag;

    /**
     * The callback prints the package name and status code, then sets the outer flag whatever the
     * status was.
     */
    private class PackageInstallObserver extends IPackageInstallObserver.Stub {

        @Override
        public void packageInstalled(String name, int status) {
            System.out.println("name:" + name + ",code:" + status);
            flag = true;
        }

    }

    /**
     * 
     * <p>
     * Title: installPackage
     * </p>
     * <p>
     * Description: 安装APK
     * </p>
     * 
     * @param uri
     */
    public void installPackage(Uri uri) {
        // The flag is reset before the request so that a completion left over from an earlier
        // install cannot end this wait.
        flag = false;
        try {
            Method m = proxy.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class,
                    int.class, String.class);
            // INSTALL_REPLACE_EXISTING allows an already installed package to be replaced. After
            // the call, the thread spins until the observer sets the volatile flag, and volatile
            // makes that write from the binder thread visible here.
            m.invoke(proxy, uri, new PackageInstallObserver(), PackageManager.INSTALL_REPLACE_EXISTING, null);
            while (!flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

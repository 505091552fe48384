/*
 * Finds an app store to open and launches its detail page: the device brand picks a preferred
 * store package, a fixed candidate list is the fallback, and an empty string means none was found.
 */
package app.imaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    public static String getMarketPackage(Context context) {
        // A null context returns "" right away, so callers must handle an empty package name.
        if (context == null) {
            return  "";
        }
        PackageManager packageManager=context.getPackageManager();
        String marketPackage = "";
        String mBrand = Build.BRAND.toLowerCase();
        if ("huawei".equals(mBrand)||"honor".equals(mBrand)) {
            marketPackage="com.huawei.appmarket";
        } else if ("xiaomi".equals(mBrand)) {
            marketPackage = "com.xiaomi.market";
        } else if ("vivo".equals(mBrand)) {
            marketPackage = "com.bbk.appstore";
        }else if ("meizu".equals(mBrand)) {
            marketPackage = "com.meizu.mstore";
        }else if ("oppo".equals(mBrand)) {
            // For this brand, the first package name is used when it is installed and the second
            // one otherwise.
            if (!isPackageInstalled(packageManager,"com.oppo.market")) {
                marketPackage= "com.heytap.market";
            }else {
                marketPackage= "com.oppo.market";
            }
        }

        // If the brand-specific package is not installed, the candidates below are checked in list
        // order and the first installed one wins.
        if (isPackageInstalled(packageManager,marketPackage)) {
            return marketPackage;
        }

        List<String> availableMarketCollection = new ArrayList<String>();
        availableMarketCollection.add("com.xiaomi.market");
        availableMarketCollection.add("com.lenovo.leos.appstore");
        availableMarketCollection.add("com.oppo.market");
        availableMarketCollection.add("com.heytap.market");
        availableMarketCollection.add("com.tencent.android.qqdownloader");
        availableMarketCollection.add("com.qihoo.appstore");
        availableMarketCollection.add("com.baidu.appsearch");
        availableMarketCollection.add("com.huawei.appmarket");
        availableMarketCollection.add("com.wandoujia.phoenix2");
        availableMarketCollection.add("com.hiapk.marketpho");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        for (int i = 0; i < availableMarketCollection.size(); i++) {
            String packageName = availableMarketCollection.get(i);

          if (isPackageInstalled(packageManager,packageName)) {
              return packageName;
          }
        }
        return "";
    }
    public static boolean isPackageInstalled(PackageManager packageManager,String packageName) {
        try{

            // A missing package throws NameNotFoundException, which is caught, so a stack trace is
            // printed for every absent candidate and the method returns false.
            if (packageManager.getPackageInfo(packageName, 0) != null) {
                return  true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void openMarketDetail(Context context,String productPackageName,String specifiedMarketPackageName) {
        try {

            // An empty product name returns silently, with no toast.
            if (TextUtils.isEmpty(productPackageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id="+productPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A non-empty store package limits the intent to that store; otherwise the system
            // picks any handler for market URIs.
            if (!TextUtils.isEmpty(specifiedMarketPackageName)) {
                intent.setPackage(specifiedMarketPackageName);
            }
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including no app to handle the URI, ends in a short toast.
            e.printStackTrace();
            //打开应用市场失败，则提示用户
            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

}

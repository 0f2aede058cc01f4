package cn.obleno.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketUtils {

    public static void openAppStore(Context context) {
        //各应用市场包名
        Map<String, List<String>> marketPackages = new HashMap<>();
        marketPackages.put("yyb", Collections.singletonList("com.tencent.android.qqdownloader"));
        marketPackages.put("huawei", Collections.singletonList("com.huawei.appmarket"));
        // Both names under this key are tried in list order, so the first one installed is used.
        marketPackages.put("oppo", Arrays.asList("com.oppo.market", "com.heytap.market"));
        marketPackages.put("vivo", Collections.singletonList("com.bbk.appstore"));
        marketPackages.put("mi", Collections.singletonList("com.xiaomi.market"));
        marketPackages.put("honor", Collections.singletonList("com.huawei.appmarket"));

        //各应用市场打开顺序
        List<String> marketOrder = new ArrayList<>(Arrays.asList("huawei", "oppo", "vivo", "mi", "honor", "yyb"));

        //检索已安装应用市场
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for no extra package details, because only packageName is read below.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> internalInstalledPackages = new ArrayList<>();
        for (PackageInfo info : installedPackages) {
            String packageName = info.packageName;
            internalInstalledPackages.add(packageName);
        }

        //开始执行打开指定顺序内优先的应用市场
        String selectedPackage = null;
        // Priority comes from this list, not from the map; with both com.bbk.appstore and
        // com.xiaomi.market installed, vivo is checked before mi, so com.bbk.appstore is chosen.
        for (String marketName : marketOrder) {
            if (marketPackages.containsKey(marketName)) {
                List<String> packages = marketPackages.get(marketName);
                if (packages != null) {
                    for (String packageName : packages) {
                        if (internalInstalledPackages.contains(packageName)) {
                            selectedPackage = packageName;
                            break;
                        }
                    }
                }
                // Stops the outer walk as soon as the inner loop has found a match.
                if (selectedPackage != null) {
                    break;
                }
            }
        }

        try {
            if (selectedPackage != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName()));
                intent.setPackage(selectedPackage);
                // The intent is started from the application context rather than an activity,
                // which requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            } else {
                ToastUtil.shortMessage(context,"您还没有安装应用市场");
            }
        } catch (Exception e) {
            // Catches launch failures, such as no activity handling the market URI, and shows the
            // same message.
            ToastUtil.shortMessage(context,"您还没有安装应用市场");
        }
    }
}

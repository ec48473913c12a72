package com.runner;

import android.content.pm.PackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The start (kept out of the test run): the app under Robolectric, with the manifest's permissions granted,
 * and the calls of a file (-Dcalls=FILE, "Target function jsonArgs" a line) passed to the Bridge as the page does.
 */
public class Start extends AppTest {

    @Test
    public void run() throws Exception {
        grant(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        System.out.println("Página carregada: " + Page.urls.get(0));
        if (System.getProperty("calls") == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] call = line.trim().split("\\s+", 3);
            int seen = Page.urls.size();
            System.out.println("> " + line.trim());
            System.out.println("  retorno: " + exec(call[0], call[1], call.length > 2 ? call[2] : "[]"));
            for (String url : Page.urls.subList(seen, Page.urls.size())) {
                System.out.println("  página: " + url);
            }
        }
    }
}

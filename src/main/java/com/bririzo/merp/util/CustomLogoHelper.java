/*
 * Writes a base64-encoded logo image to app-private storage as a PNG and records its file name and
 * write date in ErpPreference. Any earlier logo file with a different name is removed. A logo
 * comes either from a pair of config entries, where the first holds the image and date and the
 * second holds the file name, or from a company record, which is saved as logo.png.
 */
package com.bririzo.merp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.bririzo.merp.ui.warehouse.model.Company;
import com.bririzo.merp.ui.warehouse.model.MerpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CustomLogoHelper {

    public static void saveLogo(Context context, ArrayList<MerpConfig> logoConfigs) {

        if (ValueHelper.isEmpty(logoConfigs)) {
            return;
        }

        // Index 0 supplies the image and write date and index 1 the file name, so the list needs
        // at least two entries.
        saveCustomLogo(context,
                logoConfigs.get(0).getValue(),
                logoConfigs.get(0).getWriteDate(),
                logoConfigs.get(1).getValue());
    }

    public static void saveLogo(Context context, Company company) {

        saveCustomLogo(context,
                company.getFieldLogotypeFile(),
                company.getWriteDate(),
                "logo.png");
    }

    private static void saveCustomLogo(Context context, String imageValue, String writeDate, String logoName) {

        // An empty image skips the write but still updates the stored name and date below.
        if (!imageValue.isEmpty()) {
            byte[] decodedString = Base64.decode(imageValue, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            try {
                FileOutputStream fileOutputStream = context.openFileOutput(logoName, Context.MODE_PRIVATE);
                // The quality value 100 has no effect for lossless PNG output.
                decodedByte.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String oldLogoName = ErpPreference.getLogoName(context);
        // The old file is deleted only when its name differs, since a file with the same name was
        // just overwritten.
        if (!ValueHelper.isEmpty(oldLogoName) && !oldLogoName.equals(logoName)) {
            File file = new File(context.getFilesDir(), oldLogoName);
            file.delete();
        }

        ErpPreference.setLogoName(context, logoName);
        ErpPreference.setLogoWriteDate(context, writeDate);
    }

    public static void deleteLogo(Context context) {
        String oldLogoName = ErpPreference.getLogoName(context);
        if (!ValueHelper.isEmpty(oldLogoName)) {
            try {
                File file = new File(context.getFilesDir(), oldLogoName);
                file.delete();
            } catch (Exception e) {
                //do nothing
            }
        }
        // Clears both preferences so no logo name remains after the file is removed.
        ErpPreference.setLogoName(context, "");
        ErpPreference.setLogoWriteDate(context, "");
    }
}

package com.lorvimex.androidplugin.image;

import android.app.Fragment;

/**
 * Headless fragment that MainActivity adds; nothing calls into it yet.
 */
public class ImageController extends Fragment {
}

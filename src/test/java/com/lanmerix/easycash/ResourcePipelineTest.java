package com.lanmerix.easycash;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;

import com.lanmerix.easycash.databinding.ActivitySplashBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource package from aapt loads: the splash layout inflates through its binding under the app theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void splashLayoutInflatesUnderAppTheme() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_EasyCash);
        ActivitySplashBinding binding = ActivitySplashBinding.inflate(LayoutInflater.from(context));
        assertNotNull(binding.tagline.getText());
    }
}

// Stand-in for React Native's ReactNativeHost: lists the packages whose modules JavaScript reaches.
package com.facebook.react;

import java.util.List;

/**
 * React Native's host takes the Application in its constructor; this one takes nothing.
 */
public abstract class ReactNativeHost {
    public abstract List<ReactPackage> getPackages();
}

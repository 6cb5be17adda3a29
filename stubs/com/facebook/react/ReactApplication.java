// Stand-in for React Native's ReactApplication: an app that gives React Native its host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

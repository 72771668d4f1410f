/*
 * Declares a FileProvider subclass with no members, inheriting all behavior.
 */
package com.app.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}

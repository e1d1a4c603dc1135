/*
 * Subclasses FileProvider without adding or overriding anything.
 */
package com.renreren.weifuture;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}

// Stands in for the Baidu Frontia SDK (com.baidu.frontia.FrontiaApplication), which no registry
// serves: the Application class that apps using Frontia extend. It adds nothing.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}

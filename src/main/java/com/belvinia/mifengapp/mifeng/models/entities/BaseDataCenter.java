package com.belvinia.mifengapp.mifeng.models.entities;

import android.content.Context;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;

/**
 * 基础数据中心，该公共基类使各个数据中心都可以使用该类中的应用程序上下文和首选项Helper实例
 * 
 */
public class BaseDataCenter {

    /**
     * 应用程序上下文
     */
    protected Context context = MainApplication.getInstance();
    /**
     * 首选项Helper
     */
    protected PreferencesHelper prefHelper = AppFacade.instance().getPreferencesHelper();
    /**
     * 文件Helper
     */
    protected FileHelper fileHelper = AppFacade.instance().getFileHelper();
}

/*
 * Receives string maps built from config responses and from decoded launch data.
 */
package com.project.xinstallsdk.inter;

import java.util.Map;

public interface ConfigCallBack {
   void OnSuccess(Map paramsInfo);
   void  RouseCallBack(Map paramsInfo);

}

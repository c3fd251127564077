/*
 * Callback options in JSON-object form. fileSlectByJs wraps its success, fail and complete
 * UTSCallbacks into InfoOptions before opening the picker.
 */
package uts.sdk.modules.lemonFilePicker

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class InfoOptionsJSONObject(
  
  /**
   * 接口成功
   */
  open var success: UTSCallback? = null,
  
  /**
   * 接口失败
   */
  open var fail: UTSCallback? = null,
  
  /**
   * 接口完成
   */
  open var complete: UTSCallback? = null,
) : UTSJSONObject() {
}

/*
 * Holds the optional success, fail and complete callbacks that fileSlect invokes with a result
 * object.
 */
package uts.sdk.modules.lemonFilePicker

data class InfoOptions(
  /**
   * 成功回调
   */
  var success: ((res:Any) -> Unit)? = null,
  /**
   * 失败回调
   */
  var fail: ((res:Any) -> Unit)? = null,
  /**
   * 完成回调
   */
  var complete: ((res:Any) -> Unit)? = null,
) {
}

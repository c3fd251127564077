package uts.sdk.modules.lemonFilePicker

/**
 * Callbacks for fileSlect. Each one is optional and may be null.
 */
data class InfoOptions constructor(
  /**
   * 成功回调
   */
  open var success: ((res:Any) -> Unit)? = null,
  /**
   * 失败回调
   */
  open var fail: ((res:Any) -> Unit)? = null,
  /**
   * 完成回调
   */
  open var complete: ((res:Any) -> Unit)? = null,
) {
}

// Stand-in for QuickReturn (etiennelawlor; ProGuard name library.a.a_2 = enums.QuickReturnViewType): which views
// return on scroll.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    HEADER, FOOTER, BOTH
}

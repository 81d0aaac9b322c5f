package com.elvalio.itelmobiledialer.calllog;

/** The same row views, for the access-number page. */
final class SimpleCallLogHolder extends CallLogHolder {
}

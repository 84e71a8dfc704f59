// Stand-in for the TikTok Business SDK's event constants: the currencies a purchase may name
// (a few common ISO 4217 codes only).
package com.tiktok.appevents.contents;

public class TTContentsEventConstants {
    public enum Currency { BRL, USD, EUR, GBP, JPY, MXN }
}

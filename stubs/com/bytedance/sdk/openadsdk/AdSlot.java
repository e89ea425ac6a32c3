// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): only the members this app calls.
package com.bytedance.sdk.openadsdk;

/**
 * Only holds the builder's values; nothing here reads them, so they shape no ad request.
 */
public class AdSlot {
    private String codeId;
    private float expressWidth;
    private float expressHeight;
    private int imageWidth;
    private int imageHeight;
    private int downloadType;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            slot.expressWidth = widthDp;
            slot.expressHeight = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            slot.imageWidth = widthPx;
            slot.imageHeight = heightPx;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            slot.downloadType = downloadType;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}

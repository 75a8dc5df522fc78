/*
 * Stand-in for the smart-terminal SDK's com.fenlalio.smartsdk.MyPOSVoid (device SDK, not
 * served): a void of the last transaction or of the one named by STAN, authorization code and
 * terminal date-time, built with Builder and sent by MyPOSAPI.openVoidActivity.
 */
package com.fenlalio.smartsdk;

public class MyPOSVoid {
    final int stan;
    final String authCode;
    final String dateTime;
    final boolean voidLastTransactionFlag;

    MyPOSVoid(Builder builder) {
        this.stan = builder.stan;
        this.authCode = builder.authCode;
        this.dateTime = builder.dateTime;
        this.voidLastTransactionFlag = builder.voidLastTransactionFlag;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int stan;
        private String authCode;
        private String dateTime;
        private boolean voidLastTransactionFlag;

        public Builder STAN(int stan) {
            this.stan = stan;
            return this;
        }

        public Builder authCode(String authCode) {
            this.authCode = authCode;
            return this;
        }

        public Builder dateTime(String dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder voidLastTransactionFlag(boolean voidLastTransactionFlag) {
            this.voidLastTransactionFlag = voidLastTransactionFlag;
            return this;
        }

        public MyPOSVoid build() {
            return new MyPOSVoid(this);
        }
    }
}

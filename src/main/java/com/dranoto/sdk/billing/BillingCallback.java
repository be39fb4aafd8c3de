/*
 * Generic callback that hands a typed billing outcome to onResult: a PurchaseResult, QueryResult
 * or ConsumeResult, all built on BillingResult. The one-argument constructors mark success and
 * store the payload. The (response, message) constructors mark failure, so callers should check
 * isSuccess before reading the data.
 */
package com.dranoto.sdk.billing;

public abstract class BillingCallback<T extends BillingCallback.BillingResult> {

    public static final class PurchaseResult extends BillingResult {

        public PurchaseResult(String data) {
            super(data);
        }

        public PurchaseResult(int response, String message) {
            super(response, message);
        }

        public String getPurchaseResult() {
            return data;
        }
    }

    public static final class QueryResult extends BillingResult {

        public QueryResult(String data) {
            super(data);
        }

        public QueryResult(int response, String message) {
            super(response, message);
        }

        public String getQueryResult() {
            return data;
        }
    }

    public static final class ConsumeResult extends BillingResult {

        private int successCount;

        /**
         * Implicitly calls the no-argument super constructor, so success stays true, response
         * stays 0 and the data string stays null.
         */
        public ConsumeResult(int successCount) {
            this.successCount = successCount;
        }

        public ConsumeResult(int response, String message) {
            super(response, message);
        }

        public int getSuccessCount() {
            return successCount;
        }
    }

    public abstract void onResult(T result);

    /**
     * The constructors are private, yet the nested result classes can still call them because all
     * of them sit inside the same top-level class. Code outside that class cannot create a bare
     * BillingResult.
     */
    public static class BillingResult {

        private boolean success = true;
        private int response;
        private String message;
        String data;

        private BillingResult() {
        }

        private BillingResult(String data) {
            this.data = data;
        }

        /**
         * Only the failure path sets response and message; success results keep response 0 and
         * message null.
         */
        private BillingResult(int response, String message) {
            this.success = false;
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isFailed() {
            return !success;
        }
    }
}

/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.fitness.data;

public class DataSource {
    public static final int TYPE_RAW = 0;

    public final String appPackageName;
    public final DataType dataType;
    public final String name;
    public final int type;

    private DataSource(Builder builder) {
        appPackageName = builder.mAppPackageName;
        dataType = builder.mDataType;
        name = builder.mName;
        type = builder.mType;
    }

    public static class Builder {
        private String mAppPackageName;
        private DataType mDataType;
        private String mName;
        private int mType;

        public Builder setAppPackageName(String packageName) {
            mAppPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public DataSource build() {
            return new DataSource(this);
        }
    }
}

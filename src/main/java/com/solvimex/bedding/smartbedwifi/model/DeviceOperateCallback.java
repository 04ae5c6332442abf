/*
 * Listener for command outcomes. Both methods name the device and an operation code, and a failure
 * also carries an error code and a text description.
 */
package com.solvimex.bedding.smartbedwifi.model;

public interface DeviceOperateCallback {
        /**
         * Save codes 1 to 6 use the same numbers as the BedControlInterface MEMORY_TYPE values
         * FLAT through TV.
         */
        public final static int OPERATE_MEMORY_TYPE_FLAT_SAVE = 1;
        public final static int OPERATE_MEMORY_TYPE_ANTI_SAVE = 2;
        public final static int OPERATE_MEMORY_TYPE_LOUNGE_SAVE = 3;
        public final static int OPERATE_MEMORY_TYPE_MEMORY1_SAVE = 4;
        public final static int OPERATE_MEMORY_TYPE_ZG_SAVE = 5;
        public final static int OPERATE_MEMORY_TYPE_TV_SAVE = 6;

        public final static int OPERATE_MASSAGE = 7;
        void onOperateSuccess(OREBaseDeviceModel deviceModel,int operateType);
        void onOperateFailed(OREBaseDeviceModel deviceModel,int operateType,int errorCode,String errorDesc);

        public final static int ERROR_CODE_NETWORK = 1;
        public final static int ERROR_CODE_NO_PERMISSION = 2;
        public final static int ERROR_CODE_DEVICE_OFFLINE = 3;
        public final static int ERROR_CODE_UNKNOW = -1;
}

/*
 * Collects string keys, block names and default values for service calls, paging, query and result
 * blocks, message bodies, reports, column types and forms. The two status codes, the date format,
 * the carriage return marker and three form keys are final. Most other fields are public non-final
 * statics, so any class can reassign them and change the key that every later reader gets.
 */
package com.renrirex.iplat4mlibrary.core.constant;

/**
 * @Description 常量类
 */
public class EiConstant {


    public static final String CARRIAGE_RETURN_IDENTIFIER = "¶¶";

    /**
     * Failure is -1 and success is 1; zero is neither.
     */
    public static final int STATUS_FAILURE = -1;
    public static final int STATUS_SUCCESS = 1;
    public static final String DEFAULT_DATEFORMAT = "yyyy-MM-dd";
    public static String serviceName = "serviceName";
    public static String methodName = "methodName";
    public static String status = "status";
    public static String sqlName = "sqlName";
    public static String ei = "ei";
    public static String eiStr = "eiinfo";
    public static String propertyStr = "property";
    public static String packageName = "packageName";
    public static String limitStr = "limit";
    public static String offsetStr = "offset";
    public static String countStr = "count";
    public static String isCountFlag = "showCount";
    public static String orderByStr = "orderBy";

    public static String separator = "-";
    /**
     * Default paging values: 10 rows starting at offset 0, which is the first page.
     */
    public static int defaultLimit = 10;
    public static int defaultOffset = 0;
    public static String defaultMethodName = "initLoad";
    public static String queryBlock = "inqu_status";
    public static String resultBlock = "result";
    public static String requestURL = "reqUrl";
    public static String renderStr = "render";
    /**
     * The value is spelled mothodParamObj, so any code matching on this key must use that exact
     * spelling.
     */
    public static String methodParamObj = "mothodParamObj";

    public static String eaiMessageBody = "messageBody";

    public static String eaiMessageCode = "messageCode";

    public static String eaiResultCode = "resultCode";

    public static String eaiMappingInfo = "mappingInfo";

    public static String reportUserName = "username";
    public static String reportPassWord = "password";
    public static String reportName = "name";
    public static String reportPlaceholder = "#";

    /**
     * Column type codes: C for character columns and N for number columns.
     */
    public static String COLUMN_TYPE_CHAR = "C";
    public static String COLUMN_TYPE_NUMBER = "N";

    public static String SEARCHNAME = "iplat4jSName";
    public static String COLUMN_TOTAL_SUM = "columnTotalSum";
    public static String queryConditionBlock = "inqu_dy";
    public static String queryOrderBlock = "inqu_dy_orderby";
    public static String anonymous = "anonymous";

    /**
     * EF_CUR_FORM_ENAME and EF_FORM_LOAD_PATH are not final, unlike the neighbouring form keys, so
     * they can be reassigned.
     */
    public static String EF_CUR_FORM_ENAME = "efCurFormEname";
    public static final String EF_FORM_ENAME = "efFormEname";
    public static String EF_FORM_LOAD_PATH = "efFormLoadPath";
    public static final String EF_FORM_POPUP = "efFormPopup";
    public static final String EF_FORM_CNAME = "efFormCname";
}

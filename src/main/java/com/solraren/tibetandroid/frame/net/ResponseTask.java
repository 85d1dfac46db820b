/*
 * Runs one FormRequest call as an ITask by building the method name and parameter types from its
 * fields, then invoking the method through reflection. The arguments are always the url and
 * params, plus the type or the class when one is set.
 */
package com.solraren.tibetandroid.frame.net;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Map;

/**
 * 继承ITask父类 构造方法调用父类，并实现doTask方法，返回MSG对象
 */
public class ResponseTask extends ITask {

    /**
     * 请求成功后，返回对象的类型，Type为List集合类型
     */
    private Type type;
    /**
     * Passed on unchanged; FormRequest decides whether it is relative or absolute.
     */
    private String url;
    private Class<?> cls;
    private HttpMethodEnum methodEnum;

    /**
     * @param taskId:任务ID
     * @param params:参数
     * @param type:如果为列表
     * @param cls：非列表Class
     */
    public ResponseTask(int taskId, Map<String, String> params, HttpMethodEnum methodEnum, String url, Type type, Class<?> cls) {
        super(taskId, params);
        this.url = url;
        this.type = type;
        this.methodEnum = methodEnum;
        this.cls = cls;
    }

    /**
     * The name is "do" plus the method with only its first letter upper case, plus "ListObj" when
     * type is set, "Obj" when only cls is set, or "Str" otherwise; for example, PUT with cls
     * resolves to doPutObj(String, Map, Class).
     */
    @Override
    public MSG doTask() {
        LinkedList<Class<?>> paramsList = new LinkedList<Class<?>>();
        LinkedList<Object> valuesList = new LinkedList<>();
        // getMethod matches declared parameter types exactly, so these must be Map, Type and
        // Class, not the runtime classes of the values.
        paramsList.add(String.class);
        paramsList.add(Map.class);
        valuesList.add(url);
        valuesList.add(params);
        String methodName = "do%s";
        if (type != null) {
            paramsList.add(Type.class);
            valuesList.add(type);
            methodName += "ListObj";
        } else if (cls != null) {
            paramsList.add(Class.class);
            valuesList.add(cls);
            methodName += "Obj";
        } else {
            methodName += "Str";
        }
        MSG msg;
        try {
            Class<?>[] clses = new Class[paramsList.size()];
            for (int i = 0; i < paramsList.size(); i++) {
                clses[i] = paramsList.get(i);
            }

            Class<FormRequest> formRequestClass = FormRequest.class;
            methodName = String.format(methodName, methodEnum.name().charAt(0) + methodEnum.name().substring(1, methodEnum.name().length()).toLowerCase());
            Method method = formRequestClass.getMethod(methodName, clses);
            // The target methods are static, so the new FormRequest instance is ignored by invoke.
            Object obj = method.invoke(new FormRequest(), valuesList.toArray());
            if (obj instanceof MSG) {
                msg = (MSG) obj;
            } else {
                msg = new MSG(false, "返回结果异常");
            }
        } catch (Exception e) {
            // A name with no matching method, or an exception thrown inside the called method,
            // both end up as this generic failure.
            msg = new MSG(false, "调用请求方法异常");
        }
        return msg;
    }
}

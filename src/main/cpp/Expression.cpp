// Native formula evaluator for dd.watchmaster.common.watchface.ExpressionUtil, over muParser.
// nativeExpressionInit binds each variable name to its slot of a value buffer; every
// nativeExpressionExcute copies the caller's values into that buffer and evaluates the formula.
// A formula that does not parse or evaluate gives 0.

#include <jni.h>
#include <muParser.h>

#include <mutex>
#include <string>
#include <vector>

namespace {

std::mutex g_lock;
mu::Parser *g_parser = nullptr;
std::vector<double> g_values;

void destroyLocked() {
    delete g_parser;
    g_parser = nullptr;
    g_values.clear();
}

std::string toString(JNIEnv *env, jstring str) {
    if (str == nullptr) {
        return std::string();
    }
    const char *chars = env->GetStringUTFChars(str, nullptr);
    if (chars == nullptr) {
        return std::string();
    }
    std::string result(chars);
    env->ReleaseStringUTFChars(str, chars);
    return result;
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL
Java_dd_watchmaster_common_watchface_ExpressionUtil_nativeExpressionInit(JNIEnv *env, jclass, jobjectArray names) {
    std::lock_guard<std::mutex> guard(g_lock);
    destroyLocked();
    jsize count = names == nullptr ? 0 : env->GetArrayLength(names);
    // Sized once: the parser keeps pointers into this buffer.
    g_values.assign(count, 0.0);
    g_parser = new mu::Parser();
    for (jsize i = 0; i < count; i++) {
        jobject name = env->GetObjectArrayElement(names, i);
        std::string varName = toString(env, static_cast<jstring>(name));
        env->DeleteLocalRef(name);
        try {
            g_parser->DefineVar(varName, &g_values[i]);
        } catch (mu::Parser::exception_type &) {
            // A name muParser does not accept stays unbound; formulas using it give 0.
        }
    }
}

JNIEXPORT jdouble JNICALL
Java_dd_watchmaster_common_watchface_ExpressionUtil_nativeExpressionExcute(JNIEnv *env, jclass, jstring expression, jdoubleArray values) {
    std::string formula = toString(env, expression);
    std::lock_guard<std::mutex> guard(g_lock);
    if (g_parser == nullptr || formula.empty()) {
        return 0;
    }
    if (values != nullptr) {
        jsize count = env->GetArrayLength(values);
        if (count > (jsize) g_values.size()) {
            count = (jsize) g_values.size();
        }
        if (count > 0) {
            env->GetDoubleArrayRegion(values, 0, count, g_values.data());
        }
    }
    try {
        g_parser->SetExpr(formula);
        return g_parser->Eval();
    } catch (...) {
        return 0;
    }
}

JNIEXPORT void JNICALL
Java_dd_watchmaster_common_watchface_ExpressionUtil_nativeExpressionDestroy(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> guard(g_lock);
    destroyLocked();
}

}  // extern "C"

/*
 * Wraps a message payload with a type tag, a priority and an optional sender, so that a message
 * pump can dispatch on the type. Instances come either from the constructors or from a shared
 * static pool through obtainMessage. recycle clears an instance and puts it back into that pool,
 * but only while the pool holds fewer than fifteen entries. The pool is a ConcurrentLinkedQueue,
 * so obtainMessage and recycle can be called from different threads.
 */
package sh.lilith.lilithpsp.common.msgq;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 用来在 message pump 里传递消息的 wrapper 对象，除了消息数据外，
 * 还包含用来区分类型的 type、优先级和发送者。
 * <p>
 * 通过外层的 wrapper 包装后，消息分发时就可以按 type 在一个 switch case 中处理了。
 */

public class Msg {
    public Type type;
    public Object data;
    /**
     * The constructors accept any int here; the PRIORITY_ constants below are the named values,
     * and reset restores 1.
     */
    public int priority;
    public Object sender;

    public final static int PRIORITY_NORMAL = 1;
    public final static int PRIORITY_HIGH = 2;
    public final static int PRIORITY_EXTREMELY_HIGH = 3;
    /**
     * Upper bound checked by recycle; once the pool holds 15 messages, a recycled message is not
     * reset and is simply left for garbage collection.
     */
    private final static int MAX_CACHED_MESSAGE_OBJ = 15;

    /**
     * Static, so one pool is shared by every caller in the process; poll and add on this queue are
     * thread-safe without extra locking.
     */
    private static ConcurrentLinkedQueue<Msg> sMCachedMsgPool = new ConcurrentLinkedQueue<Msg>();
    public int referenceCount;

    public Msg(Type type, Object data, int priority, Object sender) {
        this.type = type;
        this.data = data;
        this.priority = priority;
        this.sender = sender;
    }

    public Msg(Type type, Object data, int priority) {
        this(type, data, priority, null);
    }

    /**
     * Defaults the priority to PRIORITY_NORMAL and the sender to null.
     */
    public Msg(Type type, Object data) {
        this(type, data, PRIORITY_NORMAL, null);
    }

    /**
     * Leaves data and sender null, for messages whose type alone carries the meaning, e.g. new
     * Msg(Type.DESTROY_MESSAGE_PUMP, PRIORITY_HIGH).
     */
    public Msg(Type type, int priority) {
        this(type, null, priority);
    }

    /**
     * Restores the defaults; priority 1 equals PRIORITY_NORMAL. Clearing data and sender keeps a
     * pooled message from holding on to its old payload.
     */
    public void reset() {
        type = Type.NONE;
        data = null;
        priority = 1;
        sender = null;
    }

    /**
     * After calling this the caller must stop using the message, because obtainMessage may hand
     * the same object to another caller.
     */
    public void recycle() {
        if (sMCachedMsgPool.size() < MAX_CACHED_MESSAGE_OBJ) {
            reset();
            sMCachedMsgPool.add(this);
        }
    }

    /**
     * poll returns null when the pool is empty, which falls through to a new allocation. A pooled
     * object has all four fields overwritten, so nothing from its previous use remains in them.
     */
    public static Msg obtainMessage(Type type, Object data, int priority, Object sender) {
        Msg msg = sMCachedMsgPool.poll();
        if (msg != null) {
            msg.type = type;
            msg.data = data;
            msg.priority = priority;
            msg.sender = sender;
            return msg;
        }
        return new Msg(type, data, priority, sender);
    }

    /**
     * The value the pump switches on when it dispatches a message.
     */
    public enum Type {
        NONE, //无类型
        DESTROY_MESSAGE_PUMP, //销毁消息泵，内部使用
        NETWORK_STATE_CHANGED,//网络状态变更
        RECEIVE_NEW_MESSAGE, //获取新消息接口回调
        RECEIVE_NEW_MESSAGE_LIST,// 获取新消息列表
        SEND_CHAT_MSG_FAILED, //发送聊天消息失败
        SEND_CHAT_MSG_SUCCEED, //发送聊天消息成功
        SEND_CHAT_MSG_START_RESENDING, //开始重发聊天消息
        MSG_CONTENT_UPDATED,//收到消息后更新列表
        SET_MESSAGE_UNREAD_COUNT, //设置未读消息条数
        CHANGE_RECEIVE_NOTIFICATION_SETTING, //修改设置
        REFRESH_CONVERSATION_MESSAGE_LIST, //刷新会话列表
        RECEIVED_NEW_CONVERSATION_MESSAGE, //收到新的会话消息
        ZERO_OUT_CONVERSATION_MESSAGE_UNREAD_COUNT, //会话消息未读清零
        SESSION_TIMEOUT, //session过期
        MESSAGE_RECORD_SUCCESS,//写数据库成功
        CONTACT_LIST_CHANGED,//好友列表改变
        CHANGED_GROUP_NAME, // 更新群名称
        USER_SESSION_INITIALIZED,//重置登录信息
        SWITCH_MAIN_PAGE_TAB,//切换Tab
        RECEIVED_NEW_FRIEND_REQUEST, //收到新的好友请求
        CLEAR_NEW_FRIEND_REQUEST_UNREAD_COUNT, //收到新的好友请求未读数清空
        CLEAR_CHAT_HISTORY,//清空聊天记录
        REQUEST_PERMISSION_CALLBACK, //权限申请回调
        ACTIVITY_RESULT_CALLBACK, //Activity返回结果回调
        GROUP_NAME_CHANGED, //群名称已修改 - 发送群名称
        UPDATE_USER_INFO, //更新user
        RN_CALL_CLOSE_UI, //关闭会话列表
        RN_OPEN_IMAGE_PICKER, //打开图片选择器
        RN_OPEN_CAMERA, //打开相机
        USER_AVATAR_UPDATED,//更新user头像
        SEND_IMAGE_DATA, //发送图片数据
        SEND_IMAGE_POST_FINISHED, //发送图片完成
        NETWORK_STATE_CONNECTED,//接入成功
        NETWORK_STATE_CONNECT_FAILED, //接入失败
        USER_BASIC_INFO_UPDATED, //更新好友信息
        USER_BASIC_INFO_LIST_UPDATED,// 更新好友信息列表
        GROUP_MEMBER_INFO_UPDATED,//更新群成员信息
        GROUP_MEMBER_INFO_LIST_UPDATED, //更新群成员信息列表
        UPDATE_GROUP_UI_CONFIG, //群配置相关
        UPDATE_CHAT_UI_CONFIG, // 更新UI配置信息
        APP_DID_BECOME_ACTIVE, //IM DID_BECOME_ACTIVE
        APP_WILL_RESIGN_ACTIVE, //IM WILL_RESIGN_ACTIVE
        IM_CONNECT_HISTORY, //发送im链接历史记录
        UI_CLOSED, // ui被关闭
        INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED
    }

}

package cc.zuv.service.wechat.wxcp.builder;

import me.chanjar.weixin.cp.api.WxCpService;
import me.chanjar.weixin.cp.bean.WxCpXmlMessage;
import me.chanjar.weixin.cp.bean.WxCpXmlOutMessage;

/**
 * 文本消息
 */
public class TextBuilder extends AbstractBuilder {

    @Override
    public WxCpXmlOutMessage build(String content, WxCpXmlMessage toMsg, WxCpService weixinService) {
    	// Ends are swapped: the reply comes from the account the incoming message was addressed
    	// to, and goes back to the user who sent it.
    	return WxCpXmlOutMessage.TEXT().content(content).fromUser(toMsg.getToUserName()).toUser(toMsg.getFromUserName()).build();
    }

}

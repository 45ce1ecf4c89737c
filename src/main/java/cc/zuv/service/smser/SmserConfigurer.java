package cc.zuv.service.smser;

import cc.zuv.service.smser.alisms.AliSmserService;
import cc.zuv.service.smser.langyu.LySmserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 推送短信息服务的配置加载
 *
 */
@Configuration
@EnableConfigurationProperties(SmserProperties.class)
public class SmserConfigurer {

	private static final Logger log = LoggerFactory.getLogger(SmserConfigurer.class);
	
	/**
	 * Exactly one provider is built, chosen by zuvboot.sms.type. alisms and langyu get their own
	 * nested properties; an unset type gets the mock.
	 */
	@Bean
	public ISmserService smserService(SmserProperties properties)
	{
		if (properties.getType() == null)
		{
			return new MockSmsService();
		}
		switch (properties.getType()) 
		{
		case alisms:
			
			return new AliSmserService(properties.getAlisms());
		case langyu:
			
			return new LySmserService(properties.getLangyu());
		default:
			
			return new MockSmsService();
		}
	}
	
}

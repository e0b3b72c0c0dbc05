/*
 * Produces cache keys from the invoked method's name, with the current tenant's id appended when
 * multi-tenancy is switched on.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.lang.reflect.Method;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.interceptor.KeyGenerator;

public class TenantCustomKeyGenerator implements KeyGenerator {

	@Value("${multitenant.enabled}")
	private Boolean multiTenant;
	
	@Override
	public Object generate(Object target, Method method, Object... params) {
			String methodName = method.getName();
			// Parameters are ignored, so calls with different arguments share one key. For
			// example, method "listar" under tenant id 7 gives "listar7".
			if(multiTenant){
				return methodName + TenantContextHolder.getTenant().getId();
			}else{
				return methodName;
			}
	}
}

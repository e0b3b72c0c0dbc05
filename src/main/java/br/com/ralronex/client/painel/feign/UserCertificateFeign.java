/*
 * Lists a user's certificates by UUID, and posts a CertificateInfoRequest to /info-to-sign to get
 * back a single Certificate. Both calls go to the painel API at localhost:4200 unless eureka-host
 * is set.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.lib.painel.dto.Certificate;
import br.com.ralronex.lib.painel.dto.CertificateInfoRequest;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(value = "user-certificate",
		url = "${eureka-host:http://localhost:4200}/painel-api/api/user-certificate")
public interface UserCertificateFeign {

	@GetMapping("/{userId}")
	List<Certificate> findAllByUserId(@PathVariable("userId") UUID userId);

	@PostMapping("/info-to-sign")
	Certificate getInfo(@RequestBody CertificateInfoRequest certificateInfoRequest);

}

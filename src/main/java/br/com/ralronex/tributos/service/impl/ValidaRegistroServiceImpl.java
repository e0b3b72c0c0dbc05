/*
 * Decides whether the license registration for a module and name is currently usable. The latest
 * stored Registro is converted to a DTO and passes only if the DTO reports itself valid and its
 * validity date is today or later. If that fails and a license URL is configured, a fallback runs.
 * An expired stored record is marked "E" and saved, then a license is fetched through the REST
 * client. It is stored as a new record with situation "R" and checked the same way.
 */
package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.common.dto.EntidadeInfo;
import br.com.ralronex.core.common.dto.RegistroDTO;
import br.com.ralronex.core.common.license.rest.License;
import br.com.ralronex.core.common.license.rest.LicenseClientRest;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.common.service.ValidaRegistroService;
import br.com.ralronex.core.crypto.EloCrypto;
import br.com.ralronex.tributos.domain.Registro;
import br.com.ralronex.tributos.dto.converter.RegistroDTOConverter;
import br.com.ralronex.tributos.repository.RegistroDomainRepository;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class ValidaRegistroServiceImpl implements ValidaRegistroService {

	private final EntidadeService entidadeService;
	private final RegistroDomainRepository registroRepository;
	private final String urlBlueMix;
	private final LicenseClientRest licenseClientRest;
	private final RegistroDTOConverter registroDTOConverter;

	/**
	 * External license lookup is on only when ralronex.licenca.url is set; the property defaults to
	 * empty, which turns it off.
	 */
	private Boolean validaRegistroServidorExterno() {
		return !StringUtils.isEmpty(urlBlueMix);
	}

	@Autowired(required = true)
	public ValidaRegistroServiceImpl(final EntidadeService entidadeService,
	                                 final RegistroDomainRepository registroRepository, final LicenseClientRest licenseClientRest,
	                                 final RegistroDTOConverter registroDTOConverter, @Value("${ralronex.licenca.url:}") final String urlBlueMix) {
		this.entidadeService = entidadeService;
		this.registroRepository = registroRepository;
		this.urlBlueMix = urlBlueMix;
		this.licenseClientRest = licenseClientRest;
		this.registroDTOConverter = registroDTOConverter;
	}

	@Override
	public Boolean isValid(final String modulo, final String nome) {
		Registro registro = null;
		Boolean result = false;

		// May be null when nothing is stored, which the fallback handles by fetching from the
		// server.
		registro = registroRepository.loadLastRegistro(modulo, nome);
		if(Objects.nonNull(registro)) {
			result = isValid(registroDTOConverter.to(registro));
		}
		// The server is consulted only after the local check fails, so a valid stored record never
		// causes a remote call.
		if (!result && validaRegistroServidorExterno()) {
			result = isValidServiceLicenses(registro, modulo, nome);
		}
		return result;
	}

	private Boolean isValidServiceLicenses(final Registro reg, final String modulo, final String nome) {
		Registro registro = reg;
		if(Objects.nonNull(registro)) {
			// Only a date strictly before today counts as expired; a record valid through today is
			// kept.
			final Boolean expirado = registro.getValidade().compareTo(LocalDate.now()) < 0;
			if (expirado) {
				registro.setSituacao("E");
				registroRepository.save(registro);
				// The expired record stays saved as "E" and is replaced by a freshly fetched one,
				// or null if the server has no license.
				registro = this.getRegistroServidor(registro.getModulo(), registro.getNome());
			}
		}else {
			registro = this.getRegistroServidor(modulo, nome);
		}

		// A stored record that is not expired but failed the DTO check is not refetched, so it
		// fails again here.
		if(Objects.nonNull(registro)) {
			return isValid(registroDTOConverter.to(registro));
		}
		return false;
	}

	private Registro getRegistroServidor(final String modulo, final String nome) {
		final Optional<License> license = licenseClientRest.getLicense(modulo, nome);
		if(license.isPresent()) {
			final Registro registro = new Registro();
			final EntidadeInfo entidade = entidadeService.findEntidadePrincipal();
			registro.setModulo(modulo);
			registro.setNome(nome);
			registro.setValidade(license.get().getDate());
			registro.setEntidade(entidade.getId());
			registro.setCodigo(license.get().getCode());
			registro.setSenha(license.get().getPassword());
			registro.setDataLiberacao(LocalDate.now());
			registro.setSituacao("R");
			// The hash is computed only after every other field is filled in, so it must stay the
			// last step.
			final String hash = EloCrypto.cifra(registro.getCalculatedHash());
			registro.setHash(hash);
			return registroRepository.save(registro);

		}
		// No license yields null, which makes the caller return false.
		return null;
	}

	@Override
	public Boolean isValid(RegistroDTO registro) {
		if(Objects.isNull(registro) || !registro.isValid()) {
			return false;
		}
		// A validity date equal to today gives compareTo 0 and passes; yesterday gives a negative
		// result and fails.
		return (registro.getValidade().compareTo(LocalDate.now()) >= 0);
	}

}

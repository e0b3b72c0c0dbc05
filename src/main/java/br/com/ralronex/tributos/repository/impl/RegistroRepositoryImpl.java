/*
 * Adapts the Registro domain repository to the shared RegistroRepository contract, using the
 * converter in both directions. The latest record for a module and name is loaded and turned into
 * a DTO, and a DTO is turned into an entity before it is saved.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.common.dto.RegistroDTO;
import br.com.ralronex.core.common.repository.RegistroRepository;
import br.com.ralronex.tributos.domain.Registro;
import br.com.ralronex.tributos.dto.converter.RegistroDTOConverter;
import br.com.ralronex.tributos.repository.RegistroDomainRepository;

import org.springframework.stereotype.Component;

@Component
public class RegistroRepositoryImpl implements RegistroRepository<Registro> {

	private final RegistroDomainRepository repository;
	private final RegistroDTOConverter converter;
	
	public RegistroRepositoryImpl(RegistroDomainRepository repository, RegistroDTOConverter converter) {
		this.repository = repository;
		this.converter = converter;
	}
	
	public RegistroDTO loadLastRegistro(String modulo, String nome) {
		Registro registroDomain = this.repository.loadLastRegistro(modulo, nome);
		return this.converter.to(registroDomain);
	}
	
	@Override
	public Registro save(RegistroDTO registroDTO) {
		return repository.save(converter.from(registroDTO, null));
	}
	
}

/*
 * Maps between the Registro entity and RegistroDTO as a Spring component, copying the same eleven
 * fields in each direction. from fills the supplied entity in place, or a new one when none is
 * given, while to always builds a fresh DTO marked with the old hash format.
 */
package br.com.ralronex.tributos.dto.converter;

import br.com.ralronex.core.common.dto.RegistroDTO;
import br.com.ralronex.core.web.rest.dto.DTOConverter;
import br.com.ralronex.tributos.domain.Registro;

import org.springframework.stereotype.Component;

@Component
public class RegistroDTOConverter implements DTOConverter<Registro, RegistroDTO> {

    @Override
    public Registro from(RegistroDTO dto, Registro existing) {
        Registro entity;

        // Reusing existing means the caller's own entity is mutated and returned, and every listed
        // field is overwritten with the DTO's value, nulls included.
        if (existing == null) {
            entity = new Registro();
        } else {
            entity = existing;
        }

        // The id is also taken from the DTO, so a different DTO id replaces the existing entity's
        // id.
        entity.setId(dto.getId());
        entity.setCodigo(dto.getCodigo());
        entity.setDataLiberacao(dto.getDataLiberacao());
        entity.setEntidade(dto.getEntidade());
        entity.setHash(dto.getHash());
        entity.setModulo(dto.getModulo());
        entity.setNome(dto.getNome());
        entity.setQtdEntidades(dto.getQtdEntidades());
        entity.setSenha(dto.getSenha());
        entity.setSituacao(dto.getSituacao());
        entity.setValidade(dto.getValidade());

        return entity;
    }

    @Override
    public RegistroDTO to(Registro entity) {
        RegistroDTO dto = new RegistroDTO();
        dto.setId(entity.getId());
        dto.setNome(entity.getNome());
        dto.setCodigo(entity.getCodigo());
        dto.setDataLiberacao(entity.getDataLiberacao());
        dto.setEntidade(entity.getEntidade());
        dto.setHash(entity.getHash());
        dto.setModulo(entity.getModulo());
        dto.setQtdEntidades(entity.getQtdEntidades());
        dto.setSenha(entity.getSenha());
        dto.setSituacao(entity.getSituacao());
        dto.setValidade(entity.getValidade());
        // Set unconditionally and not read from the entity, so every DTO produced here reports the
        // old hash format.
        dto.setHashFormatOld(true);

        return dto;
    }
}

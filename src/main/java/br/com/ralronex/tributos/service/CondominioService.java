/*
 * CrudService for condominiums that fills the setor and distrito code fields from the linked setor
 * before each save. It also offers two lookups by code: one throws when nothing is found, the
 * other returns the repository result as is.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.repository.CondominioRepository;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

/**
 * Este serviço é referente ao cadastro de Condomínio
*/
@Service
public class CondominioService extends CrudService<Condominio, Long> {

    private final CondominioRepository condominioRepository;

    public CondominioService(CondominioRepository condominioRepository) {
        this.condominioRepository = condominioRepository;
    }

    @Override
    protected void beforeSave(Condominio entity, Authentication authentication) {
        // Requires a setor and its distrito to be set; both codes are copied so they always match
        // the linked setor.
        entity.setSetorCodigo(entity.getSetor().getSetor());
        entity.setDistritoCodigo(entity.getSetor().getDistrito().getDistrito());
        super.beforeSave(entity, authentication);
    }

    public Condominio findByCondominio(Long condominio) {
       // An unknown code raises a validation error naming it, for example code 12 gives a message
       // with '12'.
       return condominioRepository.findByCondominio(condominio).orElseThrow(() ->
        new EloValidationException(
        String.format("Não foi possível encontrar o Condomínio com o código '%d'.", condominio))
       );
    }

    /**
     * Passes the repository result straight through, with no not-found handling.
     */
    public Condominio findBySetorDistritoDistritoAndSetorSetorAndCondominio(String distrito, String setor, Long condominio) {
        return condominioRepository.findBySetorDistritoDistritoAndSetorSetorAndCondominio(distrito,setor,condominio);
    }


}

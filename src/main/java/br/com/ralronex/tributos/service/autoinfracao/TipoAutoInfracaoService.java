/*
 * Saves tipos de auto de infração through CrudService and, before each save, points every child
 * documento and desconto por dia back at the parent entity so both sides of each relation agree.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.autoinfracao.TipoAutoInfracao;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class TipoAutoInfracaoService extends CrudService<TipoAutoInfracao, Long> {

    @Override
    protected void beforeSave(TipoAutoInfracao entity, Authentication authentication) {
        super.beforeSave(entity, authentication);

        // Both collections are iterated directly, so they must not be null here; an empty
        // collection simply sets nothing.
        entity.getDocumentos().forEach(documento -> documento.setTipoAutoInfracao(entity));
        entity.getDescontosPorDia().forEach(desconto -> desconto.setTipoAutoInfracao(entity));
    }

}

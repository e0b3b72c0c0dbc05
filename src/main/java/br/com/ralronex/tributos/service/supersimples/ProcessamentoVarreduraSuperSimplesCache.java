/*
 * Holds lookup maps read during pendency evaluation: mobiliário registrations by CNPJ, and
 * registrations with their answers by cadastro geral. Because it is step-scoped, each batch step
 * gets its own instance, which must be filled through carregar before lookups return data.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCadastroDTO;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ProcessamentoVarreduraSuperSimplesCache {

    /**
     * Both maps start empty, so a lookup before carregar returns an empty list or an empty
     * Optional.
     */
    private Map<String, List<SuperSimplesSolicitacaoCadastroDTO>> cadastrosMobiliariosPorCnpj = Map.of();
    private Map<Long, CadastroMobiliario> cadastrosMobiliariosComRespostasPorCadastroGeral = Map.of();

    /**
     * Keeps the given maps by reference, replacing any earlier ones.
     */
    public void carregar(Map<String, List<SuperSimplesSolicitacaoCadastroDTO>> cadastrosMobiliariosPorCnpj,
        Map<Long, CadastroMobiliario> cadastrosMobiliariosComRespostasPorCadastroGeral) {
        this.cadastrosMobiliariosPorCnpj = cadastrosMobiliariosPorCnpj;
        this.cadastrosMobiliariosComRespostasPorCadastroGeral = cadastrosMobiliariosComRespostasPorCadastroGeral;
    }

    public List<SuperSimplesSolicitacaoCadastroDTO> getCadastrosMobiliarios(String cnpj) {
        return cadastrosMobiliariosPorCnpj.getOrDefault(cnpj, List.of());
    }

    public Optional<CadastroMobiliario> getCadastroMobiliarioComRespostas(Long cadastroGeral) {
        return Optional.ofNullable(cadastrosMobiliariosComRespostasPorCadastroGeral.get(cadastroGeral));
    }

}

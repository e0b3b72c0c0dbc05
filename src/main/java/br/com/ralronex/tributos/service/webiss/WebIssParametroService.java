/*
 * Reads the single WebIss configuration row. It also answers whether a configuration exists for an
 * id, optionally with the open-debt lookup enabled.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.repository.webiss.WebIssParametroRepository;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class WebIssParametroService {

    private final WebIssParametroRepository webIssParametroRepository;

    /**
     * Exactly one row must exist: zero rows and more than one both throw EloValidationException.
     * After both checks, findFirst always yields the sole row.
     */
    public WebIssParametro getParametrosWebIss() {
        List<WebIssParametro> webIssParametroList = webIssParametroRepository.findAll();
        if (webIssParametroList.isEmpty()) {
            throw new EloValidationException("Parâmetro não definido na entidade");
        }
        if (webIssParametroList.size() > 1) {
            throw new EloValidationException("Não é permitido mais de uma configuração de parâmetro para entidade");
        }
        return webIssParametroList.stream().findFirst().orElseThrow(() -> new EloValidationException("Parâmetro não definido na entidade"));
    }

    public boolean entidadeUtilizaWebIss(Long id) {
        return webIssParametroRepository.existsById(id);
    }

    /**
     * True only when the row with this id exists and its consultaDebitosAbertos flag is true.
     */
    public boolean entidadeUtilizaWebIssAndConsultaDebitosAberto(Long id) {
        return webIssParametroRepository.existsByIdAndConsultaDebitosAbertosTrue(id);
    }
}

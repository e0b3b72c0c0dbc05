/*
 * Serves the list held by FormaCobrancaJurosParcelamento.ENUM_VALUES, for clients filling choice
 * lists. The class has no injected dependencies.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.tributos.domain.parcelamento.FormaCobrancaJurosParcelamento;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/formas-cobranca-juros-parcelamento")
public class FormaCobrancaJurosParcelamentoResource {

    @GetMapping
    public ResponseEntity<List<EnumValue<FormaCobrancaJurosParcelamento, Long>>> findAll() {
        // Every call answers 200 with the current getListValues() result.
        return ResponseEntity.ok(FormaCobrancaJurosParcelamento.ENUM_VALUES.getListValues());
    }
}

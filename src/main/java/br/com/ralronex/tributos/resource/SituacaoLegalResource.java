/*
 * Lists the SituacaoLegal values, each as an EnumValue with an Integer code. They are read from
 * the enum's static ENUM_VALUES, so no service or database is involved.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/situacoes-legal")
public class SituacaoLegalResource {

    @GetMapping
    public ResponseEntity<List<EnumValue<SituacaoLegal, Integer>>> getSituacoesLegal() {
        return ResponseEntity.ok(SituacaoLegal.ENUM_VALUES.getListValues());
    }

}

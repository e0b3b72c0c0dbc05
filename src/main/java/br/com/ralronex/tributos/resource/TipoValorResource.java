/*
 * Returns the values of TipoValor, read from its static ENUM_VALUES holder through getListValues.
 * No service is involved, so the controller needs no injected dependency.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.tributos.domain.parcelamento.TipoValor;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-valor")
public class TipoValorResource {

    @GetMapping
    public ResponseEntity<List<EnumValue<TipoValor, Long>>> getTiposValor(){
        return ResponseEntity.ok(TipoValor.ENUM_VALUES.getListValues());
    }
}

/*
 * Exposes two read-only GET endpoints under /api/boletos-debito that list the debts linked to one
 * slip, either one row per tribute or grouped and totalled per installment. Both endpoints
 * delegate to BoletoDebitoService and always answer 200 with the list, which may be empty.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.BoletoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.BoletoDebitoTributoDTO;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/boletos-debito")
public class BoletoDebitoResource {

    private BoletoDebitoService boletoDebitoService;

    public BoletoDebitoResource(BoletoDebitoService boletoDebitoService) {
        this.boletoDebitoService = boletoDebitoService;
    }

    /**
     * The idBoleto path variable is bound to id and passed unchanged as the slip id.
     */
    @GetMapping("/{idBoleto}/por-tributo")
    public ResponseEntity<List<BoletoDebitoTributoDTO>> getBoletoDebitoPorTributo(@PathVariable("idBoleto") Long id) {
       return ResponseEntity.ok(boletoDebitoService.findByIdBoleto(id));
    }

    @GetMapping("/{idBoleto}/por-parcela")
    public ResponseEntity<List<BoletoDebitoParcelaDTO>> getBoletoDebitoPorParcela(@PathVariable("idBoleto") Long id) {
        return ResponseEntity.ok(boletoDebitoService.findDebitosPorParcelaByIdBoleto(id));
    }
}

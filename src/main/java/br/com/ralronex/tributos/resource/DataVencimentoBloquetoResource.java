/*
 * Works out the due date for an overdue slip by passing the dates posted in the body, together
 * with today's date, to DataVencimentoBloquetoWebService and wrapping its answer in
 * DataVencimentoDTO.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.DataVencimentoDTO;
import br.com.ralronex.tributos.service.DataVencimentoBloquetoWebService;

import java.time.LocalDate;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/data-vencimento-boleto")
public class DataVencimentoBloquetoResource {

    private final DataVencimentoBloquetoWebService dataVencimentoBloquetoWebService;

    public DataVencimentoBloquetoResource(DataVencimentoBloquetoWebService dataVencimentoBloquetoWebService) {
        this.dataVencimentoBloquetoWebService = dataVencimentoBloquetoWebService;
    }

    @PostMapping(path = "/em-atraso")
    public ResponseEntity<DataVencimentoDTO> getVencimentoBoletoEmAtraso(@RequestBody List<LocalDate> params) {
        return ResponseEntity.ok()
                .body(DataVencimentoDTO.of(
                        dataVencimentoBloquetoWebService.getDataVecimentoBloquetoEmAtraso(params, LocalDate.now())
                ));
    }
}

/*
 * Provides the standard CRUD operations for PagamentoBoleto through the inherited CrudService and
 * adds one query that lists the manual payment records of a batch. The query returns DTOs, not
 * entities.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.dto.BoletoPagamentoManualDTO;
import br.com.ralronex.tributos.repository.PagamentoBoletoRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class PagamentoBoletoService extends CrudService<PagamentoBoleto, Long> {

    private final PagamentoBoletoRepository pagamentoBoletoRepository;

    public PagamentoBoletoService(PagamentoBoletoRepository pagamentoBoletoRepository) {
        this.pagamentoBoletoRepository = pagamentoBoletoRepository;
    }

    /**
     * Maps each entity from the repository query with BoletoPagamentoManualDTO.from, keeping the
     * repository order. An empty query result gives an empty list.
     */
    public List<BoletoPagamentoManualDTO> findBoletoPagamentoByLote(Long entidade, Long exercicioLote, Long lote) {
        List<PagamentoBoleto> pagamentoBoletos = pagamentoBoletoRepository.getBoletoPagamentoByLote(entidade, exercicioLote, lote);
        return pagamentoBoletos.stream()
                .map(BoletoPagamentoManualDTO::from)
                .collect(Collectors.toList());
    }

}

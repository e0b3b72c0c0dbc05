/*
 * Looks up installment down-payment parameters by composite id, delegating straight to the
 * repository and returning its Optional unchanged.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoEntrada;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoEntradaId;
import br.com.ralronex.tributos.repository.parcelamento.ParamParcelamentoEntradaRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class ParamParcelamentoEntradaService {

    private final ParamParcelamentoEntradaRepository paramParcelamentoEntradaRepository;

    public ParamParcelamentoEntradaService(ParamParcelamentoEntradaRepository paramParcelamentoEntradaRepository) {
        this.paramParcelamentoEntradaRepository = paramParcelamentoEntradaRepository;
    }

    public Optional<ParamParcelamentoEntrada> findById(ParamParcelamentoEntradaId id) {
        return paramParcelamentoEntradaRepository.findById(id);
    }
}

/*
 * Starts the rollover of the fiscal year by handing the request straight to
 * ViradaExercicioRepository and returning the Long it produces.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.ViradaExercicioDTO;
import br.com.ralronex.tributos.repository.ViradaExercicioRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ViradaExercicioService {

    @Autowired
    private ViradaExercicioRepository viradaExercicioRepository;

    public Long virarExercicio(ViradaExercicioDTO dto) {
        return viradaExercicioRepository.virarExercicio(dto);
    }
}

/*
 * Lists the segments of a cadastro imobiliário by querying the repository with tipo IMOBILIARIO
 * and the given cadastro geral, and maps each entity to a DTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.dto.CadastroImobiliarioSegmentoDTO;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioSegmentoRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class CadastroImobiliarioSegmentoService {

    private final CadastroImobiliarioSegmentoRepository segmentoRepository;

    public CadastroImobiliarioSegmentoService(CadastroImobiliarioSegmentoRepository segmentoRepository) {
        this.segmentoRepository = segmentoRepository;
    }

    /**
     * Only IMOBILIARIO segments are returned, and the list keeps the order the repository gives.
     */
    public List<CadastroImobiliarioSegmentoDTO> findByCadastroGeral(Long cadastroGeral) {
        List<CadastroImobiliarioSegmento> listSegmentos = segmentoRepository.findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroGeral);
        return listSegmentos.stream().map(CadastroImobiliarioSegmentoDTO::from).collect(Collectors.toList());
    }
}

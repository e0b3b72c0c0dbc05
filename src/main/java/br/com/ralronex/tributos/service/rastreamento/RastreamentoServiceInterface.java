/*
 * Declares the operations behind both services returned by RastreamentoServiceFactory: lookups by
 * cadastro or by contribuinte, each accepting either a bare code or a RastreamentoConsultaDTO, and
 * rendering a list of results to bytes. Lookups return Sets, so equal RastreamentoCadastroDTO
 * entries appear once.
 */
package br.com.ralronex.tributos.service.rastreamento;

import br.com.ralronex.tributos.dto.RastreamentoCadastroDTO;
import br.com.ralronex.tributos.dto.RastreamentoConsultaDTO;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public interface RastreamentoServiceInterface {

    Set<RastreamentoCadastroDTO> porCadastro(Long codigoCadastro);

    Set<RastreamentoCadastroDTO> porCadastro(RastreamentoConsultaDTO data);

    Set<RastreamentoCadastroDTO> porContribuinte(Long codigoContribuinte);

    Set<RastreamentoCadastroDTO> porContribuinte(RastreamentoConsultaDTO data);

    byte[] imprimirRastreamento(List<RastreamentoCadastroDTO> rastreamentoCadastro, Boolean detalhado) throws IOException;
}

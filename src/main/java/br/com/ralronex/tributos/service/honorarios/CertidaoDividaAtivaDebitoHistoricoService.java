/*
 * Returns the honorarium debits linked to a certidão document as DTOs, reading them through the
 * repository and converting each entity with the DTO's from factory.
 */
package br.com.ralronex.tributos.service.honorarios;

import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDebitoHonorarioDTO;
import br.com.ralronex.tributos.repository.CertidaoDividaAtivaDebitoHonorarioRepository;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CertidaoDividaAtivaDebitoHistoricoService {
    private final CertidaoDividaAtivaDebitoHonorarioRepository certidaoDividaAtivaDebitoHonorarioRepository;

    public List<CertidaoDividaAtivaDebitoHonorarioDTO> getCdaDebitoHonorarioByDocumentoId(Long idDocumento) {
        // A null result from the repository becomes an empty list, so callers always get a list
        // back; Stream.toList yields an unmodifiable list.
        return Optional.ofNullable(certidaoDividaAtivaDebitoHonorarioRepository.findByDocumentoId(idDocumento))
                .orElse(Collections.emptyList())
                .stream()
                .map(CertidaoDividaAtivaDebitoHonorarioDTO::from)
                .toList();
    }
}

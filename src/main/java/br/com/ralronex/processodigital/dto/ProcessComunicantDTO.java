package br.com.ralronex.processodigital.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A person or company taking part in a digital process (requester or recipient).
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessComunicantDTO {

    private UUID id;

    private String cnpjCpf;

    private String name;

    private String email;
}
